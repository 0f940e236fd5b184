/*
 * The scene editor (AddScene.html, EditScene.html): a name, an icon, a room, whether the scene
 * shows on the home page, and for each device offered by the app what the scene does with it
 * (on / off). Saving hands the app a list with one scene publish (jsSaveScene); the edit page can
 * also delete the scene (jsDeleteScene).
 */
var scene = null;     // the scene being edited (jsGetEditSceneInfo), null for a new one
var devices = [];     // the devices the app offers
var areas = [];       // the host's rooms

function actionsOf(s) {
    var list = [];
    (s && s.config || []).forEach(function (c) {
        (c.action_list || []).forEach(function (a) { list.push(a); });
    });
    return list;
}

function showDevices() {
    var box = $('devices');
    box.innerHTML = '';
    var actions = actionsOf(scene);
    devices.forEach(function (d, i) {
        var value = '';
        actions.forEach(function (a) { if (a.device_id === d.device_id) value = a.attr_value; });
        box.appendChild(row(d.device_name || d.device_id, onOffSelect('dev' + i, value)));
    });
}

function showAreas() {
    var s = $('area');
    s.innerHTML = '<option value="">-</option>';
    areas.forEach(function (a, i) {
        var opt = document.createElement('option');
        opt.value = String(i);
        opt.textContent = a.area_name;
        if (scene && scene.area_two_id === a.area_id) opt.selected = true;
        s.appendChild(opt);
    });
}

function jsRespondsAreaList(s) {
    areas = parse(s).areaList || [];
    showAreas();
}

function jsRespondsGetEditSceneInfo(s) {
    var data = parse(s);
    if (data.errorCode !== '0') {
        show('The scene could not be read');
        return;
    }
    scene = data.sceneInfo;
    devices = data.devList || [];
    $('name').value = scene.scene_name || '';
    $('img').value = scene.scene_img || '0';
    $('home').checked = scene.editHomePage === '1';
    showDevices();
    showAreas();
}

handlers.scene_action = function (data) {
    if (scene) return; // the edit page has its list from the scene's detail
    devices = data.device_list || [];
    showDevices();
};

function save() {
    var name = $('name').value.trim();
    if (!name) {
        show('Please enter a name');
        return;
    }
    var actions = [];
    devices.forEach(function (d, i) {
        var v = $('dev' + i).value;
        if (v) actions.push({action_id: newId(), device_id: d.device_id, device_type: d.device_type, attr_id: '01',
            attr_value: v, delay_time: '0', order: String(actions.length + 1), cond_id: '0', status: '0', remark: ''});
    });
    if (!actions.length) {
        show('Please choose what the scene does');
        return;
    }
    var area = $('area').value === '' ? null : areas[Number($('area').value)];
    var p = envelope('10014');
    p.scene_id = scene ? scene.scene_id : newId();
    p.scene_name = name;
    p.scene_img = $('img').value;
    p.scene_type = scene && scene.scene_type ? scene.scene_type : 'testtype';
    p.scene_type_id = 'user';
    p.exec_type = 'user';
    p.status = '1';
    p.remark = '';
    p.area_one_id = area ? area.parent_id : '';
    p.area_one_name = '';
    p.area_two_id = area ? area.area_id : '';
    p.area_two_name = area ? area.area_name : '';
    p.create_date = scene && scene.create_date ? scene.create_date : now();
    p.update_date = now();
    p.editHomePage = $('home').checked ? '1' : '0';
    p.config = JSON.stringify({action_list: actions, linkage: [], task: []});
    show('Saving...');
    app.jsSaveScene(JSON.stringify([p]));
}

function jsRespondsToSaveScene(s) {
    show(parse(s).errorCode === '0' ? 'Saved' : 'Not saved');
}

function remove() {
    if (scene) app.jsDeleteScene(JSON.stringify({scene_id: scene.scene_id}));
}

function jsRespondsDeleteScene(s) {
    show(parse(s).errorCode === '0' ? 'Deleted' : 'Not deleted');
}

function start(edit) {
    handlers.config = function () {
        app.jsGetAreaList('');
        if (edit) app.jsGetEditSceneInfo();
        else app.jsGetDevList(JSON.stringify({type: 'scene', subtype: 'scene_action'}));
    };
    app.jsGetConfig('');
}
